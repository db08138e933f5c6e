/* Stand-in common header of the stand-in MQX RTOS installation: settings for boards with little RAM */
#define MQX_USE_LWEVENTS                0
