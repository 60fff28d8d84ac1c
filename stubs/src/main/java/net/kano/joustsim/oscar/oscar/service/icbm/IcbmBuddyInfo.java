package net.kano.joustsim.oscar.oscar.service.icbm;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * What is known of a buddy; the stand-in server tells nothing of buddies.
 */
public class IcbmBuddyInfo
{
}
