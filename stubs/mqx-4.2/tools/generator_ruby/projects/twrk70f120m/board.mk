# Stand-in project makefile part for board twrk70f120m
BOARD = twrk70f120m
