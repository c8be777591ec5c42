// Stand-in for the SmartFox client API: the controller the response handlers are given.
package welvedor.client.controllers;

public class SystemController
{
}
