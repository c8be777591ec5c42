// Stand-in for the SmartFox client API: a typed list container (no project file reads one).
package com.smartfoxserver.v2.entities.data;

public class SFSArray implements ISFSArray
{
}
