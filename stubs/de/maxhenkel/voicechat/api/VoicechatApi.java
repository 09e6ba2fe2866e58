// Stand-in for Simple Voice Chat's plug-in API: VoicechatApi (volume categories only).
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
    VolumeCategory.Builder volumeCategoryBuilder();

    void registerVolumeCategory(VolumeCategory category);
}
