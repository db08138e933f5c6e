/* Stand-in master configuration header of the stand-in MQX RTOS installation (MQX page) */
#ifndef __mqx_cnfg_h__
#define __mqx_cnfg_h__

/* MGCT: <category name="Kernel" order="1"> */

/*
** MGCT: <option type="string" name="Kernel name" maxsize="12" quoted="true"/>
** MQX_KERNEL_NAME: the name the kernel reports.
*/
#ifndef MQX_KERNEL_NAME
#define MQX_KERNEL_NAME                 "MQX"
#endif

/*
** MGCT: <option type="list" name="Error checking">
** <item name="None" value="0"/>
** <item name="Parameters" value="1"/>
** <item name="Full" value="2"/>
** </option>
** MQX_CHECK_ERRORS: how much the kernel checks the arguments of its calls.
*/
#ifndef MQX_CHECK_ERRORS
#define MQX_CHECK_ERRORS                1
#endif

/* MGCT: <category name="Tasks" order="2"> */

/*
** MGCT: <option type="bool" name="Idle task"/>
** MQX_USE_IDLE_TASK: when 1, the kernel creates the idle task.
*/
#ifndef MQX_USE_IDLE_TASK
#define MQX_USE_IDLE_TASK               1
#endif

/* MGCT: <comment>Settings below change the size of every task</comment> */

/*
** MGCT: <option type="number" name="Task stack" min="256" max="8192"/>
** MQX_TASK_STACK_SIZE: stack size of the system tasks, in bytes.
*/
#ifndef MQX_TASK_STACK_SIZE
#define MQX_TASK_STACK_SIZE             1024
#endif

/* MGCT: </category> */

/* MGCT: </category> */

/* MGCT: <category name="Components" order="3"> */

/*
** MGCT: <option type="bool" name="Lightweight events"/>
** MQX_USE_LWEVENTS: when 1, lightweight events are built in.
*/
#ifndef MQX_USE_LWEVENTS
#define MQX_USE_LWEVENTS                1
#endif

/*
** MGCT: <option type="bool" name="Inter-processor communication"/>
** MQX_USE_IPC: when 1, inter-processor communication is built in.
*/
#ifndef MQX_USE_IPC
#define MQX_USE_IPC                     0
#endif

/*
** MGCT: <option type="number" name="IPC queue size" min="0" max="64"/>
** MQX_IPC_QUEUE_SIZE: messages the IPC queue holds; none without IPC.
*/
#ifndef MQX_IPC_QUEUE_SIZE
#if MQX_USE_IPC
#define MQX_IPC_QUEUE_SIZE              32
#else
#define MQX_IPC_QUEUE_SIZE              0
#endif
#endif

/* MGCT: </category> */

#endif /* __mqx_cnfg_h__ */
