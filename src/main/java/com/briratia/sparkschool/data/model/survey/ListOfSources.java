/*
 * Serializable holder for a list of Sources. The list reference is stored and returned as given,
 * and stays null until a constructor argument or setter supplies it.
 */
package com.briratia.sparkschool.data.model.survey;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ListOfSources  implements Serializable {

    private ArrayList<Sources> list;

    public ListOfSources(){}

    public ListOfSources(ArrayList<Sources> list) {
        this.list = list;
    }

    public ArrayList<Sources> getList() {
        return list;
    }

    public void setList(ArrayList<Sources> list) {
        this.list = list;
    }
}
