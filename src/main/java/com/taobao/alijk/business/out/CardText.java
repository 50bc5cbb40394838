/*
 * One styled text fragment: text, color string, size in dp and digits-font flag.
 */
package com.taobao.alijk.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class CardText implements IMTOPDataObject {

    public String text;
    public String textColor;
    public int textSize;
    public boolean useCustomFont;
}
