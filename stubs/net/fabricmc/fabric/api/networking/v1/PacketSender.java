// Stand-in for Fabric API's PacketSender (no members are used).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
