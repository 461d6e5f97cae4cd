/*
 * Holds one words row, linked to its card through card_id.
 */
package com.dalravik.vocabreminder.utility;

public class DBTableWords {

    public int id;
    public String word;
    public String meaning;
    public String wordtype;
    public int card_id;

}
