/* Stand-in source file of the stand-in MQX RTOS installation: core.c */
#include "bsp.h"
