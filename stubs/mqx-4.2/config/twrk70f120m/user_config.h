/* Stand-in user configuration of board twrk70f120m */
#ifndef __user_config_h__
#define __user_config_h__

#include "small_ram.h"

#define MQX_CPU                 PSP_CPU_MK70F120M

/* MGCT: <generated_code> */

/* Short name shown by the shell */
#define MQX_KERNEL_NAME                                  "K70"
/* MGCT: </generated_code> */

#endif /* __user_config_h__ */
