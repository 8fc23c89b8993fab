/*
 * Reply listing devices with an id, a nickname and an authorized flag. The outer reply exposes its
 * list directly, and each Serializable entry can have its flag flipped locally through
 * setAuthorized. The other fields of an entry are fixed at construction.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.io.Serializable;
import java.util.List;

public class AuthorizationDeviceResponse extends BaseResponse {
    private List<AuthorizationsDevice> devices;

    /**
     * Returns the stored list itself and not a copy, so changes to it or to its entries affect
     * this reply.
     */
    public List<AuthorizationDeviceResponse.AuthorizationsDevice> getDevices() {
        return devices;
    }

    public static class AuthorizationsDevice implements Serializable {
        private String device_id, nickname;
        private boolean authorized;

        public AuthorizationsDevice(String device_id, String nickname, boolean authorized) {
            this.device_id = device_id;
            this.nickname = nickname;
            this.authorized = authorized;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getNickname() {
            return nickname;
        }

        public boolean isAuthorized() {
            return authorized;
        }

        /**
         * This is the only mutator, so device_id and nickname stay as constructed while the
         * authorized state can be changed after the reply arrives.
         */
        public void setAuthorized(boolean authorized) {
            this.authorized = authorized;
        }

        @Override
        public String toString() {
            return "AuthorizationsDevice{" +
                    "device_id='" + device_id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", authorized=" + authorized +
                    '}';
        }
    }
}
