/*
 * Builds a fixed catalog of config options once, when the class loads. Each helper makes a typed
 * setting whose title comes from its name and whose description comes from ConfigOptions. add then
 * files it in three places: a flat list, a keyed map and a per-section list. The screens read
 * these three views, and defaultOf gives a setting's default as the text a config stores.
 */
package settings;

import app.settings.ActionSetting;
import app.settings.BoolSetting;
import app.settings.ConfigOptions;
import app.settings.IntRangeSetting;
import app.settings.ListChoiceSetting;
import app.settings.ListOption;
import app.settings.Setting;
import app.settings.SettingsCategory;
import app.util.MathUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every option of the Xbox 360 config that the settings screens show, grouped by its config
 * section in the order listed. The descriptions come from ConfigOptions; the defaults match
 * config/default_config.toml.
 */
public final class SettingsCatalog {
    /**
     * All settings in the order the static block adds them, duplicates included.
     */
    public static final ArrayList<Setting> all = new ArrayList<>();
    /** The settings by key ("Section|name"). */
    public static final LinkedHashMap<String, Setting> settings = new LinkedHashMap<>();
    /** One entry per config section: its name and its settings. */
    public static final List<SettingsCategory> sections = new ArrayList<>();

    private SettingsCatalog() {
    }

    /** The setting's own default as config text ("" for an action). */
    public static String defaultOf(Setting setting) {
        // Booleans give "true" or "false", and ranges give their decimal number, such as "-1" for
        // vulkan_pipeline_creation_threads. A list choice gives its default value as written, and
        // every other kind, actions among them, gives the empty string.
        if (setting instanceof BoolSetting) {
            return String.valueOf(((BoolSetting) setting).defaultValue);
        }
        if (setting instanceof IntRangeSetting) {
            return String.valueOf(((IntRangeSetting) setting).defaultValue);
        }
        if (setting instanceof ListChoiceSetting) {
            return ((ListChoiceSetting) setting).defaultValue;
        }
        return "";
    }

    /** "use_50Hz_mode" reads "Use 50Hz mode". */
    private static String title(String name) {
        // Only underscores change, and every word but the first keeps its case, so
        // "apu_aaudio_buffer_bursts" reads "Apu aaudio buffer bursts". An empty name would throw
        // at charAt(0).
        String words = name.replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private static String desc(String name) {
        // Names that ConfigOptions lacks get an empty description instead of null.
        String text = ConfigOptions.options.get(name);
        return text != null ? text : "";
    }

    private static void add(Setting setting) {
        all.add(setting);
        // A second setting with the same key replaces the first in the map, while all and sections
        // keep both.
        settings.put(MathUtil.settingKey(setting), setting);
        // Only the last category created is compared, so a setting opens a new category only when
        // its section differs from that one's title. A section's settings must therefore stay
        // together: a section named again after another one would get a second category with the
        // same title.
        SettingsCategory last = sections.isEmpty() ? null : sections.get(sections.size() - 1);
        if (last == null || !last.title.equals(setting.getSection())) {
            last = new SettingsCategory(setting.getSection(), new ArrayList<Setting>());
            sections.add(last);
        }
        last.settings.add(setting);
    }

    private static void bool(String section, String name, boolean defaultValue) {
        add(new BoolSetting(section, name, title(name), defaultValue, desc(name)));
    }

    /**
     * Every default passed here lies between its min and max, from -1 in -1..8 to 1000 in
     * 100..20000.
     */
    private static void range(String section, String name, int defaultValue, int min, int max) {
        add(new IntRangeSetting(section, name, title(name), defaultValue, min, max, desc(name)));
    }

    /** The options follow the default as value, label pairs. */
    private static void choice(String section, String name, String defaultValue, String... valuesAndLabels) {
        ArrayList<ListOption> options = new ArrayList<>();
        // Pairs are read two at a time, so an odd count would fail on the missing label. For
        // video_standard, the arguments "1","NTSC","2","NTSC-J","3","PAL" give three options.
        for (int i = 0; i < valuesAndLabels.length; i += 2) {
            options.add(new ListOption(valuesAndLabels[i], valuesAndLabels[i + 1]));
        }
        // The default is stored as given, not checked against the options; every default in this
        // catalog is one of its listed values.
        add(new ListChoiceSetting(section, name, title(name), defaultValue, options, desc(name)));
    }

    private static void action(String section, String name) {
        // The title and description come from the name, as for every other kind; nothing else is
        // stored.
        add(new ActionSetting(section, name, title(name), desc(name)));
    }

    static {
        // This block runs after the three collections above are initialised, since static
        // initialisers run in text order; placed above them, add would reach null lists. The order
        // of the calls is the order of all, of sections and of each section's settings, giving
        // fifteen sections from Video to Logging.
        choice("Video", "avpack", "8", "0", "SCART", "1", "Composite", "3", "Component", "4", "VGA", "8", "HDMI");
        choice("Video", "video_standard", "1", "1", "NTSC", "2", "NTSC-J", "3", "PAL");
        bool("Video", "widescreen", true);
        bool("Video", "interlaced", false);
        bool("Video", "use_50Hz_mode", false);
        // The values skip numbers, so a stored number is not the option's position: the default
        // "8" is the fourth option, 1280x720.
        choice("Video", "internal_display_resolution", "8", "0", "640x480", "1", "640x576", "3", "848x480", "8", "1280x720", "14", "1920x1080");
        choice("Video", "kernel_display_gamma_type", "2", "0", "Linear", "1", "sRGB", "2", "BT.709");
        bool("Video", "enable_3d_mode", false);
        bool("Display", "present_letterbox", true);
        choice("Display", "postprocess_antialiasing", "", "", "Off", "fxaa", "FXAA", "fxaa_extreme", "FXAA extreme");
        choice("Display", "postprocess_scaling_and_sharpening", "bilinear", "bilinear", "Bilinear", "cas", "AMD CAS", "fsr", "AMD FSR");
        bool("Display", "postprocess_dither", true);
        bool("Display", "present_render_pass_clear", true);
        bool("Display", "show_debug_overlay", false);
        bool("UI", "show_achievement_notification", true);
        bool("UI", "android_message_box", true);
        bool("UI", "android_soft_keyboard", true);
        bool("UI", "headless", false);
        bool("UI", "storage_selection_dialog", false);
        // The first item of each pair is what the config stores and the second is only the label
        // shown, so "opensles" is saved for the entry labelled OpenSL ES.
        choice("APU", "apu", "aaudio", "aaudio", "AAudio", "opensles", "OpenSL ES", "nop", "No audio");
        // A range takes its default, min and max in that order: two bursts, from one to eight.
        range("APU", "apu_aaudio_buffer_bursts", 2, 1, 8);
        range("APU", "apu_max_queued_frames", 16, 4, 64);
        bool("APU", "apu_pump_topup", true);
        bool("APU", "mute", false);
        bool("APU", "use_dedicated_xma_thread", true);
        choice("APU", "xma_decoder", "new", "new", "New", "old", "Legacy");
        bool("APU", "enable_xmp", true);
        range("APU", "xmp_default_volume", 70, 0, 100);
        // The language values run from 1 to 9 in list order, and 1, English, is the default.
        choice("XConfig", "user_language", "1", "1", "English", "2", "Japanese", "3", "German", "4", "French", "5", "Spanish", "6", "Italian", "7", "Korean", "8", "Chinese", "9", "Portuguese");
        // Only two countries are offered; the default, 103, is also the first entry.
        choice("XConfig", "user_country", "103", "103", "United States", "0", "Not set");
        bool("Kernel", "kernel_cert_monitor", false);
        bool("Kernel", "kernel_debug_monitor", false);
        bool("Kernel", "kernel_pix", false);
        bool("Kernel", "ignore_thread_affinities", true);
        bool("Kernel", "ignore_thread_priorities", false);
        bool("Kernel", "staging_mode", false);
        bool("Kernel", "network_enabled", true);
        bool("Kernel", "guest_scheduler", true);
        range("Kernel", "guest_scheduler_quantum_us", 1000, 100, 20000);
        bool("CPU", "break_condition_truncate", true);
        bool("CPU", "break_on_start", false);
        bool("CPU", "break_on_unimplemented_instructions", false);
        bool("CPU", "clock_no_scaling", false);
        bool("CPU", "clock_source_raw", false);
        bool("CPU", "collapse_memory_delay_spins", true);
        bool("CPU", "disable_context_promotion", false);
        bool("CPU", "inline_mmio_access", true);
        bool("CPU", "store_all_context_values", false);
        // time_scalar stores decimal text such as "0.5" rather than an integer, which a list
        // choice keeps as a string.
        choice("CPU", "time_scalar", "1.0", "0.5", "Half speed", "1.0", "Normal", "2.0", "Double speed");
        bool("CPU", "trace_function_coverage", false);
        bool("CPU", "trace_function_references", false);
        bool("CPU", "validate_hir", false);
        bool("Memory", "protect_on_release", false);
        bool("Memory", "protect_zero", true);
        bool("Memory", "scribble_heap", false);
        bool("Memory", "writable_executable_memory", false);
        range("Memory", "mmap_address_high", 32, 1, 124);
        bool("Memory", "ignore_offset_for_ranged_allocations", false);
        bool("Storage", "mount_cache", true);
        bool("Storage", "mount_scratch", false);
        bool("Content", "apply_title_update", true);
        bool("Content", "allow_incompatible_title_update", false);
        // Values may be negative: "-1" is stored for the entry labelled All.
        choice("Content", "license_mask", "0", "0", "None", "1", "Full version", "-1", "All");
        bool("Content", "apply_patches", true);
        bool("Content", "allow_plugins", false);
        choice("GPU", "gpu", "vulkan", "vulkan", "Vulkan", "null", "None");
        // Except for "0", labelled Unlimited, each value is its own label; the default is "60".
        choice("GPU", "framerate_limit", "60", "0", "Unlimited", "30", "30", "60", "60", "90", "90", "120", "120");
        bool("GPU", "framerate_limit_adaptive", true);
        bool("GPU", "guest_display_refresh_cap", true);
        range("GPU", "draw_resolution_scale_x", 1, 1, 3);
        range("GPU", "draw_resolution_scale_y", 1, 1, 3);
        bool("GPU", "draw_resolution_scaled_texture_offsets", true);
        bool("GPU", "accurate_resolve_number_formats", false);
        bool("GPU", "clear_memory_page_state", true);
        bool("GPU", "depth_float24_convert_in_pixel_shader", false);
        bool("GPU", "depth_float24_round", false);
        bool("GPU", "depth_transfer_not_equal_test", true);
        bool("GPU", "execute_unclipped_draw_vs_on_cpu", true);
        bool("GPU", "execute_unclipped_draw_vs_on_cpu_for_psi_render_backend", true);
        bool("GPU", "execute_unclipped_draw_vs_on_cpu_with_scissor", false);
        bool("GPU", "force_convert_quad_lists_to_triangle_lists", false);
        bool("GPU", "force_convert_triangle_fans_to_lists", false);
        bool("GPU", "gpu_allow_invalid_fetch_constants", true);
        range("GPU", "gpu_stall_spin_iterations", 1000, 0, 10000);
        bool("GPU", "half_pixel_offset", true);
        bool("GPU", "mrt_edram_used_range_clamp_to_min", true);
        bool("GPU", "native_2x_msaa", true);
        bool("GPU", "non_seamless_cube_map", true);
        choice("GPU", "occlusion_query", "fake", "fake", "Fake", "async", "Async", "exact", "Exact");
        bool("GPU", "readback_memexport", false);
        // The default need not be the first option: "uma" comes last here.
        choice("GPU", "readback_resolve", "uma", "fast", "Fast", "full", "Full", "none", "None", "uma", "UMA");
        choice("GPU", "render_target_path", "rtv", "rtv", "Fixed-function", "fsi", "Pixel-exact");
        bool("GPU", "resolve_copy_dest_number_packing", false);
        bool("GPU", "resolve_resolution_scale_fill_half_pixel_offset", true);
        bool("GPU", "snorm16_render_target_full_range", true);
        bool("GPU", "store_shaders", true);
        // The hard limit's default, 768, is twice the soft one below it; both share the range 0 to
        // 4096.
        range("GPU", "texture_cache_memory_limit_hard", 768, 0, 4096);
        range("GPU", "texture_cache_memory_limit_soft", 384, 0, 4096);
        bool("GPU", "texture_gradient_exp_bias", false);
        bool("GPU", "texture_integer_num_format", false);
        bool("GPU", "trace_gpu_stream", false);
        bool("GPU", "value_convert_7e3_8888_reuse", true);
        bool("Vulkan", "adrenotools_force_max_clocks", false);
        choice("Vulkan", "turnip_debug", "", "", "None", "sysmem", "sysmem", "nobin", "nobin");
        bool("Vulkan", "vulkan_allow_present_mode_fifo_relaxed", true);
        bool("Vulkan", "vulkan_allow_present_mode_immediate", true);
        bool("Vulkan", "vulkan_allow_present_mode_mailbox", true);
        bool("Vulkan", "vulkan_async_skip_draws", false);
        bool("Vulkan", "vulkan_cache_texture_descriptors", true);
        bool("Vulkan", "vulkan_dynamic_pipeline_state", true);
        bool("Vulkan", "vulkan_in_pass_resolve", true);
        bool("Vulkan", "vulkan_placeholder_pipelines", false);
        bool("Vulkan", "vulkan_resolve_to_texture", false);
        bool("Vulkan", "vulkan_resolve_to_texture_promote", false);
        bool("Vulkan", "vulkan_resolve_to_texture_serve", false);
        bool("Vulkan", "vulkan_log_debug_messages", false);
        range("Vulkan", "vulkan_mid_frame_submission_draws", 0, 0, 4096);
        // This is the only range whose minimum is negative: -1 is both its default and its lowest
        // value.
        range("Vulkan", "vulkan_pipeline_creation_threads", -1, -1, 8);
        bool("Vulkan", "vulkan_renderdoc_capture", false);
        bool("Vulkan", "vulkan_sparse_shared_memory", true);
        bool("Vulkan", "vulkan_texture_descriptor_reuse_edge", false);
        // The four levels are stored as 0 to 3, and the labels after Standard begin with a plus.
        choice("Vulkan", "vulkan_validation", "0", "0", "Off", "1", "Standard", "2", "+Synchronization", "3", "+GPU-assisted");
        bool("Controller", "vibration", true);
        range("Controller", "vibration_level", 100, 0, 100);
        bool("Controller", "ask_players_on_start", true);
        bool("Controller", "show_touch_overlay", true);
        choice("HID", "hid", "any", "any", "Any", "sdl", "SDL", "nop", "None");
        // This is the only action in the catalog, and it opens the Logging section, so that
        // section's category holds it first.
        action("Logging", "dump_session_logs");
        range("Logging", "log_level", 2, 0, 3);
        bool("Logging", "flush_log", false);
        range("Logging", "log_sessions_keep", 5, 1, 50);
        bool("Logging", "ffmpeg_verbose", false);
        bool("Logging", "guest_scheduler_stats", false);
        bool("Logging", "log_safepoint_pc", false);
        bool("Logging", "log_delay_collapse_rejects", false);
        bool("Logging", "log_guest_driven_gpu_register_written_values", false);
        bool("Logging", "log_high_frequency_kernel_calls", false);
        bool("Logging", "log_ringbuffer_kickoff_initiator_bts", false);
        bool("Logging", "log_string_format_kernel_calls", false);
    }
}
