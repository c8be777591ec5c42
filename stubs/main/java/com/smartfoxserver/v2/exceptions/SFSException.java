// Stand-in for the SmartFox client API: the error an event handler may raise.
package com.smartfoxserver.v2.exceptions;

/** Unchecked here: ConnectionManager catches it around a call that declares no exception. */
public class SFSException extends RuntimeException
{
}
