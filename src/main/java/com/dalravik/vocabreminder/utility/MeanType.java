/*
 * Maps short word-type codes to display names in a public HashMap filled by the constructor; INTJ
 * and INTERJ both give Interjection, and an unknown code looks up as null.
 */
package com.dalravik.vocabreminder.utility;

import java.util.HashMap;
import java.util.Map;

public class MeanType {

    public Map<String, String> map = new HashMap<String, String>();

    public MeanType(){

        map.put("N","Noun");
        map.put("ADJ","Adjective");
        map.put("M","Male");
        map.put("F","Female");
        map.put("ADV","Adverb");
        map.put("INDC","Indication");
        map.put("V","Verb");
        map.put("INTJ","Interjection");
        map.put("INTERJ","Interjection");

    }

}
