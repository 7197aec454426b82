/*
 * Holds one entry from a list response. parse copies seventeen string values from a JSON object
 * into fields, and the getters return them with null turned into an empty string. Several getters
 * use names that differ from both the key and the field, such as getCity for si1 and getGuinPhoto
 * for photo2, so match getters to keys by their return statements. Only guinType can be changed
 * after parsing, through its setter.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class GuinData implements IJsonData {

    private String number;
    private String guin_id;
    private String guin_com_name;
    private String guin_title;
    private String si1;
    private String gu1;
    private String type1;
    private String guin_pay;
    private String guin_pay_type;
    /**
     * guin_bgcolor and guin_bold are kept as the server's text; nothing in this class interprets
     * them.
     */
    private String guin_bgcolor;
    private String guin_bold;
    private String box;
    private String photo2;
    /**
     * Filled from the snake_case key guin_type. The same pattern maps adv_day_count, adv_day_sum
     * and guin_date to the camelCase fields below.
     */
    private String guinType;
    private String advDayCount;
    private String advDaySum;
    private String guinDate;

    @Override
    public IJsonData parse(JsonReader reader) throws IOException {
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                // a null, true/false, {} or [] is skipped like an absent key, so the reader stays in step
                if (reader.peek() != JsonToken.STRING && reader.peek() != JsonToken.NUMBER) {
                    reader.skipValue();
                } else if ("number".equals(name)) {
                    number = reader.nextString();
                } else if ("guin_id".equals(name)) {
                    guin_id = reader.nextString();
                } else if ("guin_com_name".equals(name)) {
                    guin_com_name = reader.nextString();
                } else if ("guin_title".equals(name)) {
                    guin_title = reader.nextString();
                } else if ("si1".equals(name)) {
                    si1 = reader.nextString();
                } else if ("gu1".equals(name)) {
                    gu1 = reader.nextString();
                } else if ("type1".equals(name)) {
                    type1 = reader.nextString();
                } else if ("guin_pay".equals(name)) {
                    guin_pay = reader.nextString();
                } else if ("guin_pay_type".equals(name)) {
                    guin_pay_type = reader.nextString();
                } else if ("guin_bgcolor".equals(name)) {
                    guin_bgcolor = reader.nextString();
                } else if ("guin_bold".equals(name)) {
                    guin_bold = reader.nextString();
                } else if ("box".equals(name)) {
                    box = reader.nextString();
                } else if ("photo2".equals(name)) {
                    photo2 = reader.nextString();
                } else if ("adv_day_count".equals(name)) {
                    advDayCount = reader.nextString();
                } else if ("adv_day_sum".equals(name)) {
                    advDaySum = reader.nextString();
                } else if ("guin_type".equals(name)) {
                    guinType = reader.nextString();
                } else if ("guin_date".equals(name)){
                    guinDate = reader.nextString();
                } else {
                    // Any key not listed above is logged by name and its value is skipped.
                    DMCLog.e(null, "GuinData -- reader.skipValue()" + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // A failure returns the entry with the fields read before it; the rest stay null and
            // so read back as "".
            reader.skipValue();
        }

        return this;
    }

    public String getNumber() {
        return (number != null) ? number : "";
    }

    public String getGuinID() {
        return (guin_id != null) ? guin_id : "";
    }

    public String getGuinDate() {
        return (guinDate != null) ? guinDate : "";
    }

    public String getGuinComName() {
        return (guin_com_name != null) ? guin_com_name : "";
    }

    public String getGuinTitle() {
        return (guin_title != null) ? guin_title : "";
    }

    /**
     * Returns the si1 value; getArea below returns gu1.
     */
    public String getCity() {
        return (si1 != null) ? si1 : "";
    }

    public String getArea() {
        return (gu1 != null) ? gu1 : "";
    }

    public String getType1() {
        return (type1 != null) ? type1 : "";
    }

    public String getGuinPay() {
        return (guin_pay != null) ? guin_pay : "";
    }

    public String getGuinPayType() {
        return (guin_pay_type != null) ? guin_pay_type : "";
    }

    public String getGuinBgcolor() {
        return (guin_bgcolor != null) ? guin_bgcolor : "";
    }

    public String getGuinBold() {
        return (guin_bold != null) ? guin_bold : "";
    }

    public String getBox() {
        return (box != null) ? box : "";
    }

    /**
     * Returns photo2, the only image field this class reads.
     */
    public String getGuinPhoto() {
        return (photo2 != null) ? photo2 : "";
    }

    public String getAdvDayCount() {
        return (advDayCount != null) ? advDayCount : "";
    }

    public String getAdvDaySum() {
        return (advDaySum != null) ? advDaySum : "";
    }

    public String getGuinType() {
        return (guinType != null) ? guinType : "";
    }

    /**
     * Lets a caller replace the type after parsing; passing null makes getGuinType return ""
     * again.
     */
    public void setGuinType(String guinType) {
        this.guinType = guinType;
    }
}
