/*
 * Names the per-game overridable settings. Each key is the part after "<game key>/" in
 * GameOverrides, so changing a key stops values stored under the old one from being read.
 */
package config

/** The settings a game's own profile may override, with the key each is stored under. */
enum class Setting(val key: String) {
    UNCAPPED("uncap_fps"),
    RENDER_SCALE("render_scale"),
    ASPECT("aspect_ratio"),
    FXAA("fxaa"),
    UPSCALE("upscale_filter"),
    SCREEN_FORMAT("video_screen_format"),
    VIDEO_480P("video_480p"),
    VIDEO_720P("video_720p"),
    VIDEO_1080I("video_1080i"),
    PAL60("video_pal60"),
    AV_PACK("video_av_pack"),
    LANGUAGE("console_language"),
    ASYNC_SHADERS("async_shaders"),
    PREBUILD_SHADERS("prebuild_shaders"),
}
