/*
 * Plain holder for one cards row as filled by selectCards; frequency is an index into
 * frequency_values.
 */
package com.dalravik.vocabreminder.utility;

public class DBTableCard {

    public int id;
    public String title;
    public int words;
    public String start_time;
    public String end_time;
    public int frequency;
    public int status;
    public Long next_rem_time;

}
