/* Stand-in source file of the stand-in MQX RTOS installation: lcd_twrk60d100m.c */
#include "bsp.h"
