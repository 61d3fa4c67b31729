package br.com.alnerel.dataserver;

import java.util.Date;

public class Constantes {
    /** Nome do arquivo do banco de dados; MainActivity e Configuracoes o trocam pelo salvo. */
    public static String DATABASE = "dataserver.db";
    /** Separador de campos (caractere 179) e a mesma expressão para split(). */
    public static final String SEP_CHAR_179 = String.valueOf((char) 179);
    public static final String BARRA_CHAR_179 = "\\" + SEP_CHAR_179;
    /** Separador de itens de uma lista (caractere 178). */
    public static final String SEP_CHAR_178 = String.valueOf((char) 178);
    /** Separador de linhas (caractere 176). */
    public static final String SEP_CHAR_176 = String.valueOf((char) 176);
    /** Marca de fim do pedido: o texto "\0". */
    public static final String TERMINADOR = "\\0";
    public static Date Data_Vencimento_Licenca = new Date();
}
