package br.com.alnerel.dataserver;

import android.content.Context;
import android.database.Cursor;

/** Checks that a device is registered and within the licence's device limit. */
public class ConfereDispositivo {
    private int resposta = 0;
    private int retorno_cliente = 0;

    /** -3 when the device is not registered, -4 when it is past the limit. */
    public int Resposta() {
        return resposta;
    }

    /** The device's settings: bloqueado in bit 0, check1 to check12 in bits 1 to 12. */
    public int RetornoCliente() {
        return retorno_cliente;
    }

    /**
     * @return true when the id is in dispositivos and among the first limite devices in ordem
     * order
     */
    public boolean idDispCadastrado(Context context, String id, int limite) {
        resposta = -3;
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(1);
            try (Cursor c = dbh.getCursor("SELECT id_dispositivo, bloqueado, check1, check2, check3, check4, check5, check6, "
                    + "check7, check8, check9, check10, check11, check12 FROM dispositivos ORDER BY ordem, id", null)) {
                for (int posicao = 0; c.moveToNext(); posicao++) {
                    if (id.equalsIgnoreCase(c.getString(0))) {
                        if (posicao >= limite) {
                            resposta = -4;
                            return false;
                        }
                        retorno_cliente = 0;
                        for (int bit = 0; bit <= 12; bit++) {
                            if (c.getInt(bit + 1) != 0) {
                                retorno_cliente |= 1 << bit;
                            }
                        }
                        resposta = 1;
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
