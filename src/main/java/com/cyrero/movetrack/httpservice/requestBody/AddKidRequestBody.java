/*
 * Request body for adding a kid, assembled only through the nested builder because its constructor
 * is private. The builder starts from defaults and takes the watch IMEI up front; each setter
 * stores one value and returns the builder so calls chain, and build() copies every value into a
 * new body. Repeated setter calls overwrite, so the last value wins.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class AddKidRequestBody {
    String profile;// "头像链接",
    String nickname;// "小朋友昵称",
    String watch_imei;// "设备imei号",
    String phone;// "家长手机号",
    String relationship;// "家长关系",
    long birthday;// "生日毫秒数",
    String gender;// "性别",
    int height;// 身高,
    int weight;// 体重,
    String location_icon;// "位置标注头像链接",
    String watch_number;// "设备号",
    String user_profile;// "家长头像链接"
    int timezone;
    String lang;

    private AddKidRequestBody(AddkidRequestBodyBuilder builder) {
        this.profile = builder.profile;
        this.nickname = builder.nickname;
        this.watch_imei = builder.watch_imei;
        this.phone = builder.phone;
        this.relationship = builder.relationship;
        // The builder's age value is stored here as birthday, which per its field comment holds
        // milliseconds.
        this.birthday = builder.age;
        this.gender = builder.gender;
        this.height = builder.height;
        this.weight = builder.weight;
        this.location_icon = builder.location_icon;
        this.watch_number = builder.watch_number;
        this.user_profile = builder.user_profile;
        this.timezone = builder.timezone;
        this.lang = builder.lang;
    }

    public static class AddkidRequestBodyBuilder {
        /**
         * Defaults are empty strings, zero for numbers and "en" for lang; e.g. new
         * AddkidRequestBodyBuilder(imei).nickname("Ann").build() yields nickname "Ann", phone "",
         * height 0 and lang "en".
         */
        private String profile = "";
        private String nickname = "";
        /**
         * The only field without a default; no setter exists for it, so it is set only through the
         * constructor.
         */
        private String watch_imei;
        private String phone = "";
        private String relationship = "";
        private long age = 0;
        private String gender = "";
        private int height = 0;
        private int weight = 0;
        private String location_icon = "";
        private String watch_number = "";
        private String user_profile = "";
        private int timezone = 0;
        private String lang = "en";

        public AddkidRequestBodyBuilder(String watch_imei) {
            this.watch_imei = watch_imei;
        }

        public AddkidRequestBodyBuilder age(long age) {
            this.age = age;
            return this;
        }

        /**
         * Each call creates a new body from the current values, so the builder can be reused and
         * later setter calls don't change bodies already built.
         */
        public AddKidRequestBody build() {
            return new AddKidRequestBody(this);
        }

        public AddkidRequestBodyBuilder gender(String gender) {
            this.gender = gender;
            return this;
        }

        public AddkidRequestBodyBuilder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Named language but writes lang, overriding the "en" default.
         */
        public AddkidRequestBodyBuilder language(String lang) {
            this.lang = lang;
            return this;
        }

        public AddkidRequestBodyBuilder location_icon(String location_icon) {
            this.location_icon = location_icon;
            return this;
        }

        public AddkidRequestBodyBuilder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public AddkidRequestBodyBuilder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public AddkidRequestBodyBuilder profile(String profile) {
            this.profile = profile;
            return this;
        }

        public AddkidRequestBodyBuilder relationship(String relationship) {
            this.relationship = relationship;
            return this;
        }

        public AddkidRequestBodyBuilder timezone(int timezone) {
            this.timezone = timezone;
            return this;
        }

        public AddkidRequestBodyBuilder user_profile(String user_profile) {
            this.user_profile = user_profile;
            return this;
        }

        public AddkidRequestBodyBuilder watch_number(String watch_number) {
            this.watch_number = watch_number;
            return this;
        }

        public AddkidRequestBodyBuilder weight(int weight) {
            this.weight = weight;
            return this;
        }
    }
}
