package fw_updateapl;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Objetivo: Base do atualizador: baixa, extrai e executa o instalador do aplicativo
 */
public abstract class UpdateApl
{
    protected String g_dirtemp;
    protected DadosConfig g_dadosconfig;
    protected String g_urldownload = "";
    protected String g_nomearqinstaladorzip = "";

    private boolean g_instalacao = false;
    private volatile boolean g_monitorativo = false;
    private TrayIcon g_trayicon;

    public abstract DadosConfig getDadosConfig();

    /**
     * Consulta os dados de atualizacao: preenche g_urldownload e g_nomearqinstaladorzip
     */
    public abstract void consDadosUpdateApl();

    /**
     * Modo instalacao: espera o instalador terminar
     */
    public void setInstalacao()
    {
        g_instalacao = true;
    }

    /**
     * Indica se o monitor do instalador esta ativo
     */
    public boolean getMonitorAtivo()
    {
        return g_monitorativo;
    }

    /**
     * Grava uma linha datada no log do diretorio temporario; p_console tambem a mostra no console
     */
    public void GravarLog(String p_msg, boolean p_console)
    {
        String v_linha = new Date() + " " + p_msg;
        if (p_console) {
            System.out.println(v_linha);
        }
        try (FileWriter v_log = new FileWriter(new File(g_dirtemp, "updateapl.log"), true)) {
            v_log.write(v_linha + System.lineSeparator());
        } catch (Exception ex) {
            System.out.println(v_linha);
        }
    }

    /**
     * Mostra a mensagem no icone da bandeja do sistema, ou no console quando nao ha bandeja
     */
    public void mostraMensagem(String p_msg)
    {
        try {
            if (g_trayicon == null) {
                g_trayicon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "SeldeNex");
                SystemTray.getSystemTray().add(g_trayicon);
            }
            g_trayicon.displayMessage("SeldeNex", p_msg, TrayIcon.MessageType.INFO);
        } catch (Exception ex) {
            g_trayicon = null;
            System.out.println(p_msg);
        }
    }

    /**
     * Remove o icone da bandeja do sistema
     */
    public void RemoveSystemTray()
    {
        if (g_trayicon != null) {
            SystemTray.getSystemTray().remove(g_trayicon);
            g_trayicon = null;
        }
    }

    /**
     * Inicia um programa sem esperar por ele
     */
    public void RodaApl(String p_nomeapl)
    {
        try {
            new ProcessBuilder(p_nomeapl).start();
        } catch (Exception ex) {
            GravarLog("RodaApl: " + p_nomeapl + ", " + ex.getMessage(), true);
        }
    }

    /**
     * Remove o icone da bandeja e encerra o programa
     */
    public void FinalizaApl()
    {
        RemoveSystemTray();
        System.exit(0);
    }

    /**
     * Consulta os dados de atualizacao, baixa o zip, extrai e executa o instalador
     */
    public void atualizaAplicativo()
    {
        consDadosUpdateApl();
        if (g_urldownload.isEmpty()) {
            return;
        }
        try {
            File v_zip = new File(g_dirtemp, g_nomearqinstaladorzip);
            mostraMensagem("Baixando " + g_urldownload + g_nomearqinstaladorzip);
            try (InputStream v_in = new URL(g_urldownload + g_nomearqinstaladorzip).openStream()) {
                Files.copy(v_in, v_zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            try (ZipInputStream v_in = new ZipInputStream(Files.newInputStream(v_zip.toPath()))) {
                for (ZipEntry v_entrada; (v_entrada = v_in.getNextEntry()) != null; ) {
                    File v_arq = new File(g_dirtemp, v_entrada.getName());
                    if (!v_entrada.isDirectory()) {
                        v_arq.getParentFile().mkdirs();
                        Files.copy(v_in, v_arq.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            File v_instalador = new File(g_dirtemp, g_nomearqinstaladorzip.replaceAll("(?i)\\.zip$", ".exe"));
            v_instalador.setExecutable(true);
            GravarLog("Executando " + v_instalador, true);
            final Process v_processo = new ProcessBuilder(v_instalador.getPath()).directory(new File(g_dirtemp)).inheritIO().start();
            if (g_instalacao) {
                v_processo.waitFor();
                return;
            }
            g_monitorativo = true;
            new Thread(() -> {
                try {
                    v_processo.waitFor();
                } catch (InterruptedException ex) {
                    GravarLog("Monitor: " + ex.getMessage(), false);
                }
                g_monitorativo = false;
                FinalizaApl();
            }).start();
        } catch (Exception ex) {
            GravarLog("atualizaAplicativo: " + ex, false);
            mostraMensagem("Falha na atualização: " + ex.getMessage());
        }
    }
}
