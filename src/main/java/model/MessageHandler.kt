/*
 * Only carries an owner reference; the RTSP example wraps a connection in it.
 */
package model

class MessageHandler(val owner: Any)
