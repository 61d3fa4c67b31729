/*
 * Builds a status line of the form "Id: <id>, <text>" for a query result. A negative codigo picks
 * an error text; any other codigo maps tipo to one of 15 query labels. In the second case,
 * mensagem folds tipo into the range 0 to 14 before textoQRY uses it as an index into its label
 * table.
 */
package br.com.alnerel.dataserver;

import android.content.Context;

public class TipoConsulta {

    public static String mensagem(Context context, String s_id, String s_resposta, int codigo, int tipo) {
        String s_mensagem = "Id: " + s_id;

        // Negative codigo values are error results. For -5 and -1 the s_resposta text is appended as
        // is.
        switch (codigo) {
            case -5:
                s_mensagem += ", " + s_resposta;
                break;
            case -4:
                s_mensagem += ", " + context.getString(R.string.msg_disp_ult_lim);
                break;
            case -3:
                s_mensagem += ", " + context.getString(R.string.msg_disp_nao_cad);
                break;
            case -2:
                s_mensagem += ", " + context.getString(R.string.msg_falha_dados);
                break;
            case -1:
                s_mensagem += ", " + s_resposta;
                break;
            default:
                // Folds tipo into the range 0 to 14: 999 becomes 14; 15 to 89 are divided by 10
                // (35 becomes 3, 89 becomes 8); 90 becomes 10; 100 and 101 become 11; 110 becomes
                // 12; 120 becomes 13. Any other value above 14, such as 95, is capped to 14 just
                // below.
                if (tipo == 999)
                    tipo = 14;
                else if (tipo > 14) {
                    if (tipo < 90) {
                        tipo = tipo / 10;
                    } else if (tipo == 90) {
                        tipo = 10;
                    } else if (tipo == 100 || tipo == 101) {
                        tipo = 11;
                    } else if (tipo == 110) {
                        tipo = 12;
                    } else if (tipo == 120) {
                        tipo = 13;
                    }
                }
                if (tipo > 14)
                    tipo = 14;
                s_mensagem += ", " + textoQRY(context, tipo);
                break;
        }

        return s_mensagem;
    }

    //texto do tipo da consulta
    private static String textoQRY(Context context, int tipo){
        // The array has 16 slots, but only indexes 0 to 14 are filled, and mensagem never passes a
        // value above 14.
        String [] cons = new String[16];
        cons[0] = "Teste de Comunicação";
        cons[1] = context.getString(R.string.msg_qry_01);
        cons[2] = context.getString(R.string.msg_qry_02);
        cons[3] = context.getString(R.string.msg_qry_03);
        cons[4] = context.getString(R.string.msg_qry_04);
        cons[5] = context.getString(R.string.msg_qry_05);
        cons[6] = context.getString(R.string.msg_qry_06);
        cons[7] = context.getString(R.string.msg_qry_07);
        cons[8] = context.getString(R.string.msg_qry_08);
        cons[9] = context.getString(R.string.msg_qry_09);
        cons[10] = context.getString(R.string.msg_qry_10);
        cons[11] = context.getString(R.string.msg_qry_11);
        cons[12] = context.getString(R.string.msg_qry_12);
        cons[13] = context.getString(R.string.action_backup);
        cons[14] = context.getString(R.string.msg_qry_13);
        return cons[tipo];
    }

}
