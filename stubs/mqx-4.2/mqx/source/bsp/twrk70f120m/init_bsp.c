/* Stand-in source file of the stand-in MQX RTOS installation: init_bsp.c */
#include "bsp.h"
