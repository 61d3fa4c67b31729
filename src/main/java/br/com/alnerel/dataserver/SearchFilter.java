package br.com.alnerel.dataserver;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SearchFilter {

    private final ArrayList<String> array_filtro = new ArrayList<>();
    private final Context context;
    private int txtviewheight;
    private int txtviewSize;

    public SearchFilter(Context context, int txtviewheight, int txtviewSize) {
        this.context = context;
        this.txtviewheight = txtviewheight;
        this.txtviewSize = txtviewSize;
    }

    //Filtro
    public ArrayAdapter<String> filtro(String s_consulta, String[] tabArray, int[] tabIds, boolean item_ini){
        int len = s_consulta.length();
        // Sized for every entry, but only the first n slots are filled and the rest stay 0.
        // tabIds must be at least as long as tabArray.
        int[] idsFil = new int[tabIds.length];
        String s_arr;
        int i_len;
        int n = 0;
        boolean seArray;

        array_filtro.clear();

        for (int i = 0; i < tabArray.length; i++) {
            s_arr = tabArray[i].trim();
            seArray = false;
            if (item_ini && (len > 0)) {
                i_len = s_arr.indexOf(" ") + 1;
                // The length check keeps substring inside the word's remaining text.
                if ((i_len > 0) && (len <= s_arr.substring(i_len).length()))
                    seArray = s_consulta.equalsIgnoreCase(s_arr.substring(i_len, len + i_len)); //consulta lista para item 3 em diante
                if (!seArray){
                    i_len = s_arr.indexOf(" ", i_len) + 1;
                    if ((i_len > 0) && (len <= s_arr.substring(i_len).length()))
                        seArray = s_consulta.equalsIgnoreCase(s_arr.substring(i_len, len + i_len)); //consulta lista para item 4 em diante
                }
            }
            if ((!seArray) && (len <= s_arr.length()))
                seArray = s_consulta.equalsIgnoreCase(s_arr.substring(0, len)); //consulta lista normalmente
            if (seArray){
                array_filtro.add(s_arr);
                idsFil[n] = tabIds[i];
                n++;
            }
        }
        String[] filtros = array_filtro.toArray(new String[0]);

        return new MySimpleArrayAdapter(context, filtros, idsFil, txtviewheight, txtviewSize);
    }
}
