/*
 * Static date helpers built on SimpleDateFormat and the default time zone. They parse strictly,
 * format today's date, convert a day count into an end-of-day Date, and read the day of the month.
 */
package br.com.alnerel.dataserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Oper_Data {

    public static Date converteData(String strData,String formato){
        if (formato == null){
            formato = "dd/MM/yyyy HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        // Strict parsing returns null for impossible dates such as "31/02/2020" instead of rolling
        // them over.
        sdf.setLenient(false);
        Date dt;
        try {
            dt = sdf.parse(strData);
        } catch (ParseException e) {
            dt = null;
        }
        return dt;
    }

    public static String dataHoje(String formato){
        if (formato == null){
            formato = "dd/MM/yyyy";
        }
        Date hoje = new Date();
        SimpleDateFormat fdata = new SimpleDateFormat(formato);
        return fdata.format(hoje);
    }

    /**
     * Turns a day count from the epoch into one second before 23:00 local time on that day.
     * Example in UTC-3: fator 1 gives 86400000+10800000−3600000−1000 = 93599000 ms, which is
     * 22:59:59 local on the second day of the epoch.
     */
    public static Date dataFator(int fator){
        TimeZone zone = TimeZone.getDefault();
        Date desflocado = new Date();
        long horaOffset = -TimeUnit.MILLISECONDS.toMillis(zone.getRawOffset());
        long diaDesflocado = (fator * 86400000L) + horaOffset - 3600000L - 1000L;
        desflocado.setTime(diaDesflocado);
        return desflocado;
    }

    public static int getDay(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
