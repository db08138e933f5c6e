/* Stand-in master configuration header of the stand-in MQX RTOS installation (RTCS page) */
#ifndef __rtcscfg_h__
#define __rtcscfg_h__

/* MGCT: <category name="Protocols" order="1"> */

/*
** MGCT: <option type="bool" name="IPv6"/>
** RTCSCFG_ENABLE_IP6: when 1, the TCP/IP stack speaks IPv6.
*/
#ifndef RTCSCFG_ENABLE_IP6
#define RTCSCFG_ENABLE_IP6              0
#endif

/* MGCT: </category> */

/*
** MGCT: <option type="number" name="Sockets" min="1" max="32"/>
** RTCSCFG_MAX_SOCKETS: sockets open at once.
*/
#define RTCSCFG_MAX_SOCKETS             8

#endif /* __rtcscfg_h__ */
