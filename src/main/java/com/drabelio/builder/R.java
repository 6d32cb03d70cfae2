package com.drabelio.builder;

/**
 * The face SDK's resources, under the names its code reads (aapt cannot make the id_2 class):
 * the ids aapt gave the app's resources.
 */
public final class R {
    public static final class style {
        public static final int FaceTranslucentNoAnimationTheme = com.belnevio.R.style.FaceTranslucentNoAnimationTheme;
        public static final int dialog_style = com.belnevio.R.style.dialog_style;
    }

    public static final class layout {
        public static final int activity_garfield = com.belnevio.R.layout.activity_garfield;
        public static final int garfield_dialog = com.belnevio.R.layout.garfield_dialog;
        public static final int activity_zface_group = com.belnevio.R.layout.activity_zface_group;
    }

    public static final class dimen {
        public static final int zface_garfield_dialog_corner = com.belnevio.R.dimen.zface_garfield_dialog_corner;
    }

    public static final class anim {
        public static final int anim_garfield_shake = com.belnevio.R.anim.anim_garfield_shake;
    }

    public static final class string {
        public static final int zface_timeout_title = com.belnevio.R.string.zface_timeout_title;
        public static final int zface_timeout_message = com.belnevio.R.string.zface_timeout_message;
        public static final int zface_retry = com.belnevio.R.string.zface_retry;
        public static final int zface_exit = com.belnevio.R.string.zface_exit;
    }

    public static final class id_2 {
        public static final int garfield_layout_all_view = com.belnevio.R.id.garfield_layout_all_view;
        public static final int zface_surface_view = com.belnevio.R.id.zface_surface_view;
        public static final int garfield_root_view = com.belnevio.R.id.garfield_root_view;
        public static final int garfield_scene_text = com.belnevio.R.id.garfield_scene_text;
        public static final int garfield_back_btn = com.belnevio.R.id.garfield_back_btn;
        public static final int garfield_mask_view = com.belnevio.R.id.garfield_mask_view;
        public static final int face_shake = com.belnevio.R.id.face_shake;
        public static final int dialog_content_title = com.belnevio.R.id.dialog_content_title;
        public static final int dialog_content_sub_title = com.belnevio.R.id.dialog_content_sub_title;
        public static final int dialog_btn_confirm = com.belnevio.R.id.dialog_btn_confirm;
        public static final int dialog_btn_cancel = com.belnevio.R.id.dialog_btn_cancel;
        public static final int full_bg = com.belnevio.R.id.full_bg;
        public static final int zface_circle_framelayout = com.belnevio.R.id.zface_circle_framelayout;
        public static final int zface_top_tips = com.belnevio.R.id.zface_top_tips;
    }
}
