/*
 * Reply with an unread count and a list of information items, each able to render itself as text
 * for display or logging. The count is a plain int beside the list, and nothing here keeps the two
 * in step.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

public class GetUnreadInformationResponse extends BaseResponse {
    public class InformationItem
    {
        public String inform_id;
        public String kid;
        public String type;
        public String title;
        public long time;
        public boolean unread;
        public String status;
        public String text;
        /**
         * Omits inform_id, type, title and status when they are null. It never prints kid or text.
         * No separator goes between parts, so id "7", type "a", time 0 and unread false give "id:
         * 7type: atime: 0unread: false".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (this.inform_id != null) {
                sb.append("id: ");
                sb.append(this.inform_id);
            }

            if (this.type != null) {
                sb.append("type: ");
                sb.append(this.type);
            }

            if (this.title != null) {
                sb.append("title: ");
                sb.append(this.title);
            }

            if (this.status != null) {
                sb.append("status: ");
                sb.append(this.status);
            }

            // time and unread are primitives, so they are always appended, as 0 and false when
            // absent.
            sb.append("time: ");
            sb.append(this.time);

            sb.append("unread: ");
            sb.append(this.unread);

            return sb.toString();
        }
    }

    public int unread;
    public List<InformationItem> informs;
}
