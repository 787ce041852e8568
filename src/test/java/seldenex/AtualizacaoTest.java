/*
 * Runs the updater end to end against a local HTTP service started from
 * stubs/ServicoPOSVirtual.java, which answers both the Axis and the XML form of the update query
 * and serves zips from a temporary folder. Class setup prepares that folder and starts the service
 * once. Each test writes its own configuration into a fresh temporary directory, runs one update
 * path, and checks the log, the NSU, or a marker file written by the packaged installer script.
 */
package seldenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fw_updateapl.DadosConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lorravan.NavegadorExemplo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import utils.TrataXML;

/**
 * Objetivo: Testar os trabalhos do atualizador contra o substituto do Web Service em stubs/
 */
public class AtualizacaoTest
{
    /**
     * Shared by all tests: the service folder, its base URL with the chosen port, and the process
     * that is destroyed after the class.
     */
    static File g_pasta;
    static String g_url;
    static Process g_servico;

    @BeforeClass
    public static void iniciaServico() throws Exception
    {
        g_pasta = Files.createTempDirectory("servico").toFile();
        // The service accepts only code 1234 with this password, and configura writes that code.
        Files.writeString(new File(g_pasta, "credenciados.properties").toPath(), "1234=segredo\n");
        try (ZipOutputStream v_zip = new ZipOutputStream(new FileOutputStream(new File(g_pasta, "posvirtual.zip")))) {
            v_zip.putNextEntry(new ZipEntry("posvirtual.exe"));
            // The entry must be named posvirtual.exe because atualizaAplicativo swaps the .zip
            // ending for .exe to find the installer. The script copies the flag file and the
            // application properties into marca.
            v_zip.write("#!/bin/sh\ncat bandeira.txt posvirtual.properties > marca\n".getBytes());
        }
        int v_porta;
        // Binding port 0 gets a free port from the system. The socket is closed so the service
        // process can bind the same port.
        try (ServerSocket v_socket = new ServerSocket(0)) {
            v_porta = v_socket.getLocalPort();
        }
        g_url = "http://127.0.0.1:" + v_porta + "/";
        g_servico = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServicoPOSVirtual.java",
                "" + v_porta, g_pasta.getPath()).inheritIO().start();
        // Polls up to 300 times, 100 ms apart (about 30 s), and returns on the first connection
        // that succeeds.
        for (int v_i = 0; v_i < 300; v_i++) {
            try (Socket v_socket = new Socket("127.0.0.1", v_porta)) {
                return;
            } catch (Exception ex) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void paraServico()
    {
        g_servico.destroy();
    }

    /**
     * Grava a configuracao no diretorio e devolve o atualizador que a le de novo
     */
    static SeldeNex configura(File p_dir, String p_host, String p_senha)
    {
        // The first instance only supplies a DadosConfig that writes posvirtual.properties. The
        // returned second instance reads the file again, so the tests go through what was saved.
        DadosConfig v_config = new SeldeNex(p_dir.getPath()).getDadosConfig();
        v_config.Mudar("dados.host", p_host);
        v_config.Mudar("dados.codigo", "1234");
        v_config.Mudar("dados.senha", p_senha);
        v_config.Mudar("dados.timeoutws", "30");
        v_config.GravarApl();
        return new SeldeNex(p_dir.getPath());
    }

    /**
     * Le um arquivo do diretorio, ou "" quando nao existe
     */
    static String le(File p_dir, String p_nome) throws Exception
    {
        File v_arq = new File(p_dir, p_nome);
        return v_arq.exists() ? Files.readString(v_arq.toPath()) : "";
    }

    @Test
    public void mainAtualizaPeloAxisEEncerraAoFimDoInstalador() throws Exception
    {
        // com a porta na URL, e sem porta pelo proxy (o proprio substituto)
        for (String v_host : new String[] {g_url + "axis/Servico.jws", "http://posvirtual/axis/Servico.jws"}) {
            File v_dir = Files.createTempDirectory("main").toFile();
            DadosConfig v_config = configura(v_dir, v_host, "segredo").getDadosConfig();
            // The proxy is on only for the host without a port. The JVM proxy then points at the
            // local service, so that host still resolves.
            v_config.Mudar("dados.proxy", "" + v_host.contains("posvirtual"));
            v_config.Mudar("dados.proxyhost", "127.0.0.1");
            v_config.Mudar("dados.proxyporta", "" + new URL(g_url).getPort());
            v_config.GravarApl();
            // A child JVM is needed because FinalizaApl calls System.exit. tmpdir points to the
            // directory where the configuration was written and where marca is expected.
            Process v_main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.io.tmpdir=" + v_dir,
                    "-cp", System.getProperty("java.class.path"), "seldenex.Main").inheritIO().start();
            // Exit code 0 matches the System.exit(0) in FinalizaApl after the installer ends.
            assertEquals(0, v_main.waitFor());
            assertTrue(v_host, le(v_dir, "marca").contains("dados.codigo=1234"));
        }
    }

    @Test
    public void appletInstalaPeloXmlDepoisDeGravarOsParametros() throws Exception
    {
        File v_dir = Files.createTempDirectory("applet").toFile();
        String v_tmp = System.getProperty("java.io.tmpdir");
        // The applet runs in this JVM, so tmpdir is changed here and restored in finally to leave
        // later tests unaffected.
        System.setProperty("java.io.tmpdir", v_dir.getPath());
        try {
            // The URL does not end in Servico.jws, so the service treats the POST as the XML call.
            NavegadorExemplo.main(new String[] {"VISA|123|Loja|1234|01|segredo|" + g_url + "posvirtual"});
        } finally {
            System.setProperty("java.io.tmpdir", v_tmp);
        }
        String v_marca = le(v_dir, "marca");
        // cat writes bandeira.txt first, so marca starts with the flag, followed by the saved
        // properties.
        assertTrue(v_marca, v_marca.startsWith("VISA") && v_marca.contains("dados.senha=segredo"));
        assertFalse(new File(v_dir, "bandeira.txt").exists() || new File(v_dir, "posvirtual.properties").exists());
    }

    @Test
    public void recusasNaoBaixamNada() throws Exception
    {
        File v_dir = Files.createTempDirectory("recusa").toFile();
        // A wrong password makes the service return code 05.
        configura(v_dir, g_url + "posvirtual", "errada").atualizaAplicativo();
        assertTrue(le(v_dir, "updateapl.log").contains("consDadosUpdateApl:Credenciado ou senha invalidos"));

        // Nothing listens on port 1, so FinalizaConsultaFalha supplies the "Sem resposta do
        // servidor" message.
        configura(v_dir, "http://127.0.0.1:1/axis/Servico.jws", "segredo").atualizaAplicativo();
        assertTrue(le(v_dir, "updateapl.log").contains("consDadosUpdateApl:Sem resposta do servidor"));

        // The service offers the zip in its folder with the latest lastModified, so setting this
        // copy 60 s ahead makes its name, with a path prefix, the one returned.
        File v_invalido = new File(g_pasta, "..\\posvirtual.zip");
        Files.copy(new File(g_pasta, "posvirtual.zip").toPath(), v_invalido.toPath());
        v_invalido.setLastModified(System.currentTimeMillis() + 60000);
        try {
            configura(v_dir, g_url + "axis/Servico.jws", "segredo").atualizaAplicativo();
        } finally {
            v_invalido.delete();
        }
        String v_log = le(v_dir, "updateapl.log");
        assertTrue(v_log.contains("consDadosUpdateApl:Nome do arquivo de atualização inválido"));
        // No atualizaAplicativo log line means no download or extraction error happened.
        assertFalse(v_log.contains("atualizaAplicativo"));  // nenhum download tentado
        // Expected to hold only updateapl.properties, posvirtual.properties and updateapl.log.
        assertEquals(3, v_dir.list().length);
        // The assertion expects each of the three queries to add one to the NSU.
        assertEquals("3", new SeldeNex(v_dir.getPath()).getDadosConfig().getNSU());
    }

    @Test
    public void trataXmlIdaEVolta() throws Exception
    {
        TrataXML v_xml = new TrataXML();
        v_xml.SetDados("p_a", "a<&>b");
        v_xml.SetDados("p_b", "2");
        v_xml.Finaliza();
        // Three slots for two elements show that a slot with no element keeps its "".
        String[] v_ret = {"", "", ""};
        v_xml.PegaValoresXml(v_xml.GetStrxml(), v_ret);
        assertArrayEquals(new String[] {"a<&>b", "2", ""}, v_ret);
    }
}
