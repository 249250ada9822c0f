/*
 * Holds a name, a details string and an isChecked flag that starts false.
 */
package com.galsavio.protocol;

public class MAP {

    public String map_name;
    public String map_details;
    public boolean isChecked;
    public MAP(String map_name,String map_details){
        this.map_name=map_name;
        this.map_details=map_details;


    }

}
