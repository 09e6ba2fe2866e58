/*
 * A role's id, display name, type, ability and team, kept as plain strings.
 */
package com.example.clocktowerlevels.script;

public record RoleInfo(String id, String displayName, String type, String ability, String team) {
}
