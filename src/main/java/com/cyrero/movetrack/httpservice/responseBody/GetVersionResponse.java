/*
 * Reply comparing the current and the new version, each with sw and hw numbers, description, time
 * and size, plus a status. VersionInfo is a non-static inner class.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class GetVersionResponse extends BaseResponse {

    public class VersionInfo
    {
        public long sw;
        public long hw;
        public String desc;
        public long time;
        public int size;
    }

    public VersionInfo current_version;
    public VersionInfo new_version;

    public String status;
}
