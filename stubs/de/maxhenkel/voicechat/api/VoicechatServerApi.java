// Stand-in for Simple Voice Chat's plug-in API: VoicechatServerApi.
package de.maxhenkel.voicechat.api;

public interface VoicechatServerApi extends VoicechatApi {
}
