/* Stand-in user configuration of board twrk70f120m */
#ifndef __user_config_h__
#define __user_config_h__

#define MQX_CPU                 PSP_CPU_MK70F120M

#endif
