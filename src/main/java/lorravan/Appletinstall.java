package lorravan;

import fw_updateapl.DadosConfig;
import fw_updateapl.DadosConstantes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

import seldenex.SeldeNex;

/**
 * Objetivo: Applet de instalacao automatica do sistema cliente.
 */
public class Appletinstall extends JApplet
{
    private String  g_cnpj;
    private String  g_nomefantasia;
    private String  g_codcredenciado;
    private String  g_nroterminal;
    private String  g_senhacredenciado;
    private String  g_logotipo;
    private String  g_urlwebservice;
    private String  g_bandeira;
    private String  g_hostproxy;
    private String  g_portaproxy;

    String          g_dirtemp = System.getProperty("java.io.tmpdir");  // Lendo diretorio temporario

    SeldeNex g_updateapl;  // Objeto de Atualizacao
    private DadosConfig g_dadosconfig;

    private FileOutputStream v_out;  // declare a file output object

    public static DadosConstantes g_constantes = new DadosConstantes();  // Variavel Global para carregar os dados constantes


    @Override
    public void init()
    {
        super.init();  // Sempre Necessario

        String v_parametros = this.getParameter("PARAMETROS");
        // Parametros
        // 0 = g_bandeira; 1 = nro_cnpj; 2 = nome_fantasia; 3 = cod_credenciado;
        // 4 = nro_terminal; 5 = senha_cred; 6 = url_webservice;
        // 7 = host_proxy; 8 = porta_proxy;

        // Dados para iniciar o processo de pegar os campos corretos e fazer rodar a finalização correta
        // 0 - BANDEIRA POS VIRTUAL
        // 1 - CNPJ
        // 2 - NOME FANTASIA
        // 3 - CODIGO CREDENCIADO
        // 4 - TERMINAL
        // 5 - SENHA CREDENCIADO
        // 6 - URL WEBSERVICE
        // 7 - PROXY HOST (OPCIONAL)
        // 8 - PROXY PORTA (OPCIONAL)

        String[] v_campos = v_parametros.split(DadosConstantes.SEPARADOR_PARAM_RESPOSTA);

        try {
            // Obrigatórios
            g_bandeira          = v_campos[0];
            g_bandeira          = g_bandeira.trim();
            g_cnpj              = v_campos[1];
            g_nomefantasia      = v_campos[2];
            g_codcredenciado    = v_campos[3];
            g_nroterminal       = v_campos[4];
            g_senhacredenciado  = v_campos[5];
            g_urlwebservice     = v_campos[6];
         } catch (Exception e){
            g_urlwebservice     = "";
            g_senhacredenciado  = "";
            g_nroterminal       = "";
            g_codcredenciado    = "";
            g_nomefantasia      = "";
            g_cnpj              = "";
            g_bandeira          = "";
         }

         // Opcionais: PROXY HOST (OPCIONAL) e PROXY PORTA (OPCIONAL)
        try {
            g_hostproxy         = v_campos[7];
            g_portaproxy        = v_campos[8];
        } catch (Exception e){
            g_portaproxy        = "";
            g_hostproxy         = "";
        }

        g_logotipo = "logo.gif";

        if (g_cnpj.isEmpty() || g_nomefantasia.isEmpty() || g_codcredenciado.isEmpty() ||
                g_nroterminal.isEmpty() || g_senhacredenciado.isEmpty() || g_logotipo.isEmpty()  ||
                g_logotipo.isEmpty()    || g_bandeira.isEmpty() ){
            if (g_updateapl != null) {
                g_updateapl.GravarLog("Parametros incorretos", false);
            }
            JOptionPane.showMessageDialog(null, "Parametros incorretos", "SeldeNex", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        try {
            g_updateapl = new SeldeNex(g_dirtemp);  // Iniciando Componente de Atualizacao
            // Senha mascarada para nao ser gravada no log
            g_updateapl.GravarLog("v_parametros: " + v_parametros.replace(g_senhacredenciado, "****"), false);
            g_updateapl.GravarLog("Diretório temporário: " + g_dirtemp, true);
            g_dadosconfig = g_updateapl.getDadosConfig();
            GravaParametros();
            g_updateapl.atualizaAplicativo();
        } catch(Exception e) {
            g_updateapl.GravarLog("init: " + e.getMessage(), false);
            System.out.println(e.getMessage());
        }

        // Apagando arquivos temporarios
        g_updateapl.GravarLog("Chamando apagaArquivos" + g_dirtemp, true);
        apagaArquivos();
        g_updateapl.GravarLog("Saindo apagaArquivos" + g_dirtemp, true);

        String v_nomeapl = System.getenv ("ProgramFiles") + "\\Infox\\POSVirtual\\" + g_bandeira + "\\POSVirtual.exe";
        if (!g_updateapl.getMonitorAtivo()){
            g_updateapl.RodaApl(v_nomeapl);
            g_updateapl.GravarLog("Finalizando o Applet", true);
            g_updateapl.RemoveSystemTray();
        } else {
            g_updateapl.GravarLog("Não Finalizei o Applet", true); // manter instalador ativo.
        }
    }

    /**
     * Gravar em disco os parametros de configuracao e
     * parametros do sistema
     */
    public void GravaParametros() {
        File v_dir;
        File f;

        try {
            v_dir = new File(DadosConstantes.SEPARADOR_ARQUIVO + "temp");
            if (!v_dir.exists())
            {
                v_dir.mkdirs();  // criando diretorio, caso ele não exista
            }

            // Gravando arquivo da bandeira
            f = new File(g_dirtemp + DadosConstantes.SEPARADOR_ARQUIVO + DadosConstantes.ARQ_BANDEIRA);
            f.delete();
            v_out = new FileOutputStream(f, true);
            v_out.write(g_bandeira.getBytes());
            v_out.close();

            // Gravando em disco diretorio temporario
            f = new File(DadosConstantes.SEPARADOR_ARQUIVO + "updateapl_dirtemp" + ".txt");
            f.delete();
            v_out = new FileOutputStream(f, true);
            v_out.write(g_dirtemp.getBytes());
            v_out.close();
            
            g_dadosconfig.Mudar("dados.host", g_urlwebservice);               // Recebido
            g_dadosconfig.Mudar("dados.codigo", g_codcredenciado);            // Recebido
            g_dadosconfig.Mudar("dados.senha", g_senhacredenciado);           // Recebido
            g_dadosconfig.Mudar("dados.terminal", g_nroterminal);             // Recebido
            g_dadosconfig.Mudar("dados.razao", g_nomefantasia);               // Recebido
            g_dadosconfig.Mudar("dados.cnpj", g_cnpj);                        // Recebido
            g_dadosconfig.Mudar("dados.bandeira", g_bandeira);                // Recebido
            g_dadosconfig.Mudar("dados.bandeiraImg", g_logotipo);           // Recebido
            g_dadosconfig.Mudar("dados.impressora", "");                      // Inicialmente vazio
            g_dadosconfig.Mudar("dados.proxyhost", g_hostproxy);
            g_dadosconfig.Mudar("dados.proxyporta", g_portaproxy);
            
            if (g_hostproxy.isEmpty()){
                g_dadosconfig.Mudar("dados.proxy", "false");
            } else {
                g_dadosconfig.Mudar("dados.proxy", "true");
            }

            g_dadosconfig.Mudar("dados.timeoutws", "30");
            g_dadosconfig.Mudar("dados.nrotentativasws", "3");
            g_dadosconfig.GravarApl();
            g_dadosconfig.leProperties_apl();
        } catch (IOException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Metodo para remover todos os arquivos que fragmentam a instalação do
     * sistema por meio do Applet Install
     */
    private void apagaArquivos()
    {

        // Apagando arquivos temporarios de instalacao
        // Excluindo arquivo bandeira
        new File(g_dirtemp + DadosConstantes.SEPARADOR_ARQUIVO + DadosConstantes.ARQ_BANDEIRA).delete();
        // Excluindo arquivo logotipo (GIF) (Opcional)
        new File(g_dirtemp + DadosConstantes.SEPARADOR_ARQUIVO + g_logotipo).delete();
        // Excluindo arquivos properties
        new File(g_dadosconfig.getNomeArqProperties()).delete();
        new File(g_dadosconfig.getNomeArqPropertiesApl()).delete();

    }
}
