package com.melvera.cookiecutter;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int ivCrop = 2131230981;
        public static final int tvCancel = 2131231215;
        public static final int tvSave = 2131231216;
        public static final int tvTitle = 2131231217;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity_ciacho = 2131427357;

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 2131689501;
        public static final int move_scale_your_photo = 2131689561;

        private string() {
        }
    }
}
