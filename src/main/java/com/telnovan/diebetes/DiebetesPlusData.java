/*
 * Parses one dot-separated record into a reading and a timestamp. The second field is the integer
 * value, and the third and fourth fields joined are read as yyMMddHHmmss.
 */
package com.telnovan.diebetes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DiebetesPlusData {
    private String message;

    private Date time;

    private Integer value;
    public DiebetesPlusData(String message) throws Exception{
        this.message =message;
        // Fewer than four fields throw ArrayIndexOutOfBoundsException; this and any parse failure
        // leave through the constructor's throws clause.
        String[] segment = this.message.split("\\.");
        String svalue = segment[1];
        // A single leading zero is dropped, so "0123" gives 123; a field of just "0" leaves an
        // empty string and throws NumberFormatException.
        if(svalue.startsWith("0")){
            this.value = Integer.valueOf(svalue.substring(1));
        }else {
            this.value =  Integer.valueOf(svalue);
        }
        String sdate = segment[2];
        String stime = segment[3];
        final String DATETIME_PATTERN = "yyMMddHHmmss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATETIME_PATTERN);

        this.time = dateFormat.parse(sdate+stime);

    }

    public String getMessage() {
        return message;
    }

    public Date getTime() {
        return time;
    }

    public Integer getValue() {
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
