package cascading.solusi247.transform;

import java.io.Serializable;

class PreJoin$GroupListRecord implements Serializable {

        private StringBuilder data = new StringBuilder();
        private int listSize = 0;

        public PreJoin$GroupListRecord(PreJoin join) {
        }

        /**
         * Values are separated by "Ó" with no leading separator. listSize counts the values and
         * drives the maxListSize check in PreJoin.
         */
        public final void appendValue(String val) {
            listSize = listSize + 1;
            if (listSize == 1) {
                data.append(val);
            } else {
                data.append("Ó");
                data.append(val);
            }
        }

        public String getData() {
            return data.toString();
        }

        public int getListSize() {
            return listSize;
        }
    }
