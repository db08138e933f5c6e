/* Stand-in board header of the stand-in MQX RTOS installation */
#ifndef __twrk60d100m_h__
#define __twrk60d100m_h__

#define BSP_NAME                    "TWRK60D100M"
#define BSP_SYSTEM_CLOCK            100000000

#endif /* __twrk60d100m_h__ */
