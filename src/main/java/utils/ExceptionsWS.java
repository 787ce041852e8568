package utils;

import fw_updateapl.DadosConstantes;

/**
 * Objetivo: Excecao com a resposta do Web Service
 */
public class ExceptionsWS extends Exception
{
    private final String[] g_msg;

    public ExceptionsWS(String[] p_msg)
    {
        super(p_msg[DadosConstantes.MSG_RET_WS]);
        g_msg = p_msg;
    }

    /**
     * Resposta do Web Service que gerou a excecao
     */
    public String[] GetMsg()
    {
        return g_msg;
    }
}
