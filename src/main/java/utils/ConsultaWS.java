package utils;

import fw_updateapl.DadosConfig;
import fw_updateapl.DadosConstantes;
import fw_updateapl.UpdateApl;

import java.util.Arrays;

/**
 * Objetivo: Base das consultas ao Web Service: NSU, proxy e registro do resultado
 */
public abstract class ConsultaWS
{
    protected UpdateApl g_parent;
    protected DadosConfig g_dadosconfig;
    protected String[] g_ret = new String[15];

    public ConsultaWS(UpdateApl p_updateapl)
    {
        g_parent = p_updateapl;
        g_dadosconfig = p_updateapl.getDadosConfig();
        Arrays.fill(g_ret, "");
    }

    /**
     * Incrementa e grava o NSU
     */
    protected void ContaNSU()
    {
        g_dadosconfig.setNSU(String.valueOf(Integer.parseInt("0" + g_dadosconfig.getNSU()) + 1));
    }

    /**
     * Liga ou desliga o proxy HTTP da JVM conforme a configuracao
     */
    protected void VerificaProxy()
    {
        if (g_dadosconfig.getProxy().equals("true")) {
            System.setProperty("http.proxyHost", g_dadosconfig.getProxyHost());
            System.setProperty("http.proxyPort", g_dadosconfig.getProxyPorta());
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Registra a consulta bem sucedida
     */
    protected void FinalizaConsultaOK(String p_nsutx, String p_codproc, String p_msg)
    {
        g_parent.GravarLog("Consulta OK: NSU " + g_dadosconfig.getNSU() + " " + p_nsutx + " " + p_codproc + " " + p_msg, false);
    }

    /**
     * Registra a falha; sem mensagem na resposta (servidor nao alcancado), informa a falha de comunicacao
     */
    protected void FinalizaConsultaFalha(String p_nsutx, String p_codproc, Exception p_ex)
    {
        g_parent.GravarLog("Consulta falhou: NSU " + g_dadosconfig.getNSU() + " " + p_nsutx + " " + p_codproc + " "
                + g_ret[DadosConstantes.RETORNO_WS] + " " + g_ret[DadosConstantes.MSG_RET_WS] + " " + p_ex, false);
        if (g_ret[DadosConstantes.MSG_RET_WS].isEmpty()) {
            g_ret[DadosConstantes.RETORNO_WS] = "-1";
            g_ret[DadosConstantes.MSG_RET_WS] = "Sem resposta do servidor " + g_dadosconfig.getHostWebService();
        }
    }
}
