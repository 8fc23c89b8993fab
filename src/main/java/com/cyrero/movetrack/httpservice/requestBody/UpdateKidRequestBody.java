/*
 * Holds the fields of a kid-profile update request, filled only through the nested builder, whose
 * constructor requires the kid ID. Optional values are set by chained calls. Any value that is not
 * set keeps the builder's default: an empty string or zero for most fields, and null for
 * watch_imei. build() then copies every builder field into a new body, so calling it again gives a
 * separate body with the builder's current values.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class UpdateKidRequestBody {

    String kid_id;
    String profile;
    String nickname;
    String watch_imei;
    String phone;
    String relationship;
    long birthday;
    String gender;
    int height;
    int weight;
    String watch_number;
    String location_icon;
    /**
     * This empty default is always overwritten in the constructor by the builder's lang, which is
     * itself empty unless lang() was called.
     */
    private String lang = "";
    private int timezone;


    /**
     * Private, so build() is the only way to create a body, and every field comes from the
     * builder.
     */
    private UpdateKidRequestBody(UpdateKidRequestBodyBuilder builder) {
        this.kid_id = builder.kid_id;
        this.profile = builder.profile;
        this.nickname = builder.nickname;
        this.watch_imei = builder.watch_imei;
        this.phone = builder.phone;
        this.relationship = builder.relationship;
        // The builder's age value goes into birthday; the body has no field named age.
        this.birthday = builder.age;
        this.gender = builder.gender;
        this.height = builder.height;
        this.weight = builder.weight;
        this.watch_number = builder.watch_number;
        this.location_icon = builder.location_icon;
        this.lang = builder.lang;
        this.timezone = builder.timezone;
    }

    /**
     * Each setter stores its argument as given, with no checks, and returns this so calls can be
     * chained before build().
     */
    public static class UpdateKidRequestBodyBuilder{
        private String kid_id;
        private String profile = "";
        private String nickname = "";
        /**
         * This field has no initialiser, unlike the other string fields, so it stays null unless
         * watch_imei() is called.
         */
        private String watch_imei;
        private String phone = "";
        private String relationship = "";
        private long age = 0L;
        private String gender = "";
        private int height =0;
        private int weight = 0;
        private String location_icon = "";
        private String watch_number = "";
        private String lang = "";
        /**
         * Starts at 0, the int default, when timezone() is never called.
         */
        private int timezone;

        public UpdateKidRequestBodyBuilder(String kid_id){
            this.kid_id = kid_id;
        }

        public UpdateKidRequestBodyBuilder age(long val) {
            age = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder watch_number(String val) {
            watch_number = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder watch_imei(String val) {
            watch_imei = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder timezone(int val) {
            timezone = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder weight(int val) {
            weight = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder phone(String val) {
            phone = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder nickname(String val) {
            nickname = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder lang(String val) {
            lang = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder profile(String val) {
            profile = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder relationship(String val) {
            relationship = val;
            return this ;
        }
        public UpdateKidRequestBodyBuilder height(int val) {
            height = val;
            return this ;
        }

        public UpdateKidRequestBodyBuilder gender(String val) {
            gender = val;
            return this ;
        }

        public UpdateKidRequestBodyBuilder location_icon(String val) {
            location_icon = val;
            return this ;
        }

        public UpdateKidRequestBody build() {
            return new UpdateKidRequestBody(this);
        }
    }

}
