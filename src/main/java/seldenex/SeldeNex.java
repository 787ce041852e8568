/*
 * Adapts UpdateApl to the POS Virtual by creating a DadosConfig for a given properties directory
 * and querying the web service for update data. The installation constructor calls setInstalacao
 * before inicializa, while the no-argument constructor uses the system temp directory.
 * consDadosUpdateApl reads the download URL and installer zip name from the reply. It stores them
 * in inherited fields and rejects empty data and names that contain directories. On any rejection
 * it clears g_urldownload, then logs and displays the message.
 */
package seldenex;

import fw_updateapl.DadosConfig;
import fw_updateapl.DadosConstantes;
import fw_updateapl.UpdateApl;

import java.io.File;

import utils.ExceptionsWS;

/**
 * Objetivo: Atualizacao para POS Virtual
 */
public class SeldeNex extends UpdateApl
{
    public void inicializa(String p_dirproperties)
    {
        // Setando diretorio temporario
        g_dirtemp = p_dirproperties; // Definindo diretorio properties
        // The temp directory and the properties directory are the same path, and DadosConfig
        // receives this object as its owner.
        g_dadosconfig = new DadosConfig(this, p_dirproperties); // Instanciando classe para ler arquivo properties
    }

    public SeldeNex()
    {
        super();
        inicializa(System.getProperty("java.io.tmpdir"));
    }

    // Construtor usado na instalacao
    public SeldeNex(String p_dirproperties)
    {
        super();
        setInstalacao();
        inicializa(p_dirproperties);
    }

    // Pegar acesso aos DadosConfig
    public DadosConfig getDadosConfig()
    {
        return g_dadosconfig;
    }

    /**
     * Consultando Dados de Consulta POS Virtual
     */
    public void consDadosUpdateApl()
    {
        String[] v_ret = new String[15];
        String[] v_campos = new String[15];

        // Consultando Web Service
        ConsultaWSPOSVirtual v_consulta = new ConsultaWSPOSVirtual(this);
        try
        {
            v_ret = v_consulta.consDadosUpdateApl();
            // Only the CUPOM_WS field is used: its first part is the download URL and its second
            // is the zip name, so fewer than two parts is refused.
            v_campos = v_ret[DadosConstantes.CUPOM_WS].split(DadosConstantes.SEPARADOR_MSG_RESPOSTA);
            if (v_campos.length < 2)
            {
                v_ret[DadosConstantes.RETORNO_WS] = "-1";
                v_ret[DadosConstantes.MSG_RET_WS] = "Dados de atualização automática nulos";
                throw new ExceptionsWS(v_ret);
            }
            
            g_urldownload           = v_campos[0];
            g_nomearqinstaladorzip  = v_campos[1];

            if (!g_urldownload.isEmpty() && !g_urldownload.substring(g_urldownload.length() - 1).equals("/")){
                g_urldownload += "/";
            }
         
            if (g_urldownload.isEmpty())
            {
                v_ret[DadosConstantes.RETORNO_WS] = "-1";
                v_ret[DadosConstantes.MSG_RET_WS] = "Dados de atualização automática nulos";
                throw new ExceptionsWS(v_ret);
            }

            if (!nomeArquivoSimples(g_nomearqinstaladorzip))
            {
                v_ret[DadosConstantes.RETORNO_WS] = "-1";
                v_ret[DadosConstantes.MSG_RET_WS] = "Nome do arquivo de atualização inválido";
                throw new ExceptionsWS(v_ret);
            }

        } catch (ExceptionsWS ex)
        {
            g_urldownload = "";  // Nada a baixar apos a recusa
            // v_ret is replaced with the array carried by the exception, so the logged and shown
            // message is either the "-1" message set here or the one from the web-service layer.
            v_ret = ex.GetMsg();
            GravarLog("consDadosUpdateApl:" + v_ret[DadosConstantes.MSG_RET_WS], false);
            System.out.println(ex.getMessage());
            mostraMensagem("Falha na consulta Web Service:" + v_ret[DadosConstantes.MSG_RET_WS]);
        }
    }

    /**
     * Verifica se o nome do arquivo nao contem diretorios
     */
    private static boolean nomeArquivoSimples(String p_nome)
    {
        // A name such as "setup.zip" passes. Names like "a/setup.zip", "a\setup.zip", "." or ".."
        // fail, and the getName comparison catches any other form that File would split into a
        // path.
        return p_nome.indexOf('/') < 0 && p_nome.indexOf('\\') < 0
                && !p_nome.equals(".") && !p_nome.equals("..")
                && new File(p_nome).getName().equals(p_nome);
    }
}
