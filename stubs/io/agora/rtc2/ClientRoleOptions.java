// Stand-in for the Agora RTC engine's ClientRoleOptions.
package io.agora.rtc2;

public class ClientRoleOptions {
    public int audienceLatencyLevel;
}
