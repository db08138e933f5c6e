/* Stand-in source file of the stand-in MQX RTOS installation: lcd_twrk70f120m.c */
#include "bsp.h"
