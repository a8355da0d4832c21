package support;

import reply.ChannelReply;

/**
 * The requestInstallPermission call that waits for the settings screen's result (request code
 * 4711).
 */
public final class InstallPermissionRequest {
   public static ChannelReply pending;
}
