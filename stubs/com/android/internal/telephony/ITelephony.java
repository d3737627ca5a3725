// Stand-in for the phone's hidden telephony interface, which Content reaches through
// TelephonyManager.getITelephony(); at run time the host's own class of this name is used.
package com.android.internal.telephony;

/**
 * Declares only endCall; the phone's own hidden interface declares many more methods.
 */
public interface ITelephony
{
	boolean endCall();
}
