/* Stand-in source file of the stand-in MQX RTOS installation: hello.c */
#include "bsp.h"
