/*
 * Keeps two Properties sets loaded from one directory: the updater's own, which here holds only
 * the NSU, and the application's, which holds the web service host, store code, password,
 * terminal, proxy and timeout. The constructor loads both. Changes made with Mudar stay in memory
 * until GravarApl writes them, while setNSU writes at once. Read and write errors are logged
 * through the parent instead of being thrown, and a missing key reads as "".
 */
package fw_updateapl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Objetivo: Ler e gravar os arquivos properties do aplicativo e do atualizador
 */
public class DadosConfig
{
    private final UpdateApl g_parent;
    private final String g_arqproperties;
    private final String g_arqpropertiesapl;
    private final Properties g_properties = new Properties();
    private final Properties g_propertiesapl = new Properties();

    public DadosConfig(UpdateApl p_parent, String p_dir)
    {
        // The parent must be set before the loads below, because le reports load errors through
        // it.
        g_parent = p_parent;
        g_arqproperties = new File(p_dir, "updateapl.properties").getPath();
        g_arqpropertiesapl = new File(p_dir, "posvirtual.properties").getPath();
        le(g_arqproperties, g_properties);
        leProperties_apl();
    }

    /**
     * Carrega um arquivo properties, se existir
     */
    private void le(String p_arq, Properties p_properties)
    {
        // A missing file leaves the set empty, so every getter falls back to "" (or 0 for the
        // timeout).
        if (new File(p_arq).exists()) {
            try (FileInputStream v_in = new FileInputStream(p_arq)) {
                // load adds to or overwrites the keys already in the set and does not clear it, so
                // a reload through leProperties_apl keeps keys that have since vanished from the
                // file.
                p_properties.load(v_in);
            } catch (Exception ex) {
                g_parent.GravarLog("DadosConfig: " + p_arq + ", " + ex.getMessage(), false);
            }
        }
    }

    /**
     * Grava um arquivo properties
     */
    private void grava(String p_arq, Properties p_properties)
    {
        try (FileOutputStream v_out = new FileOutputStream(p_arq)) {
            // The whole set is rewritten, so any keys added only by Mudar are saved as well.
            p_properties.store(v_out, null);
        } catch (Exception ex) {
            g_parent.GravarLog("DadosConfig: " + p_arq + ", " + ex.getMessage(), false);
        }
    }

    /**
     * Le novamente o arquivo properties do aplicativo
     */
    public void leProperties_apl()
    {
        le(g_arqpropertiesapl, g_propertiesapl);
    }

    /**
     * Muda uma chave do properties do aplicativo
     */
    public void Mudar(String p_chave, String p_valor)
    {
        g_propertiesapl.setProperty(p_chave, p_valor);
    }

    /**
     * Grava o properties do aplicativo
     */
    public void GravarApl()
    {
        grava(g_arqpropertiesapl, g_propertiesapl);
    }

    /**
     * Muda e grava o NSU do atualizador
     */
    public void setNSU(String p_nsu)
    {
        g_properties.setProperty("nsu", p_nsu);
        // Each call rewrites updateapl.properties, so the counter survives a restart.
        grava(g_arqproperties, g_properties);
    }

    // Nomes dos arquivos e valores lidos deles ("" quando a chave nao existe)
    public String getNomeArqProperties()    { return g_arqproperties; }
    public String getNomeArqPropertiesApl() { return g_arqpropertiesapl; }
    public String getNSU()                  { return g_properties.getProperty("nsu", ""); }
    public String getHostWebService()       { return g_propertiesapl.getProperty("dados.host", ""); }
    public String getCodigoLoja()           { return g_propertiesapl.getProperty("dados.codigo", ""); }
    public String getSenhaLoja()            { return g_propertiesapl.getProperty("dados.senha", ""); }
    public String getNumTerminal()          { return g_propertiesapl.getProperty("dados.terminal", ""); }
    public String getProxy()                { return g_propertiesapl.getProperty("dados.proxy", ""); }
    public String getProxyHost()            { return g_propertiesapl.getProperty("dados.proxyhost", ""); }
    public String getProxyPorta()           { return g_propertiesapl.getProperty("dados.proxyporta", ""); }
    /**
     * The "0" prefix makes a missing or blank value parse as 0, and "30" becomes "030", which is
     * 30. Any text other than digits, including a minus sign, throws NumberFormatException.
     */
    public int getTimeOutWS()               { return Integer.parseInt("0" + g_propertiesapl.getProperty("dados.timeoutws", "").trim()); }
}
