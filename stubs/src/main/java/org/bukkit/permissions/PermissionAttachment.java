// Stand-in for the Bukkit API (see README.md): only the members that CAB or the stand-in server call.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/** Permissions that a plug-in sets on one player; the player's later attachments win over its earlier ones. */
public class PermissionAttachment {
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }

    public Map<String, Boolean> getPermissions() {
        return permissions;
    }
}
