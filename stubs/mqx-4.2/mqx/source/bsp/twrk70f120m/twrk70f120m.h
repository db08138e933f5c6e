/* Stand-in board header of the stand-in MQX RTOS installation */
#ifndef __twrk70f120m_h__
#define __twrk70f120m_h__

#define BSP_NAME                    "TWRK70F120M"
#define BSP_SYSTEM_CLOCK            120000000

#endif /* __twrk70f120m_h__ */
