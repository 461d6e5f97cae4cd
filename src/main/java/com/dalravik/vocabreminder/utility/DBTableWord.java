/*
 * Holds one hdd dictionary row; fav stays "0" when the column is NULL.
 */
package com.dalravik.vocabreminder.utility;

public class DBTableWord {

    public int id;
    public String word;
    public String mean;
    public String meaning;
    public String fav = "0";

}
