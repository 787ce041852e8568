/*
 * Substituto (stand-in) do Web Service da POS Virtual e do servidor que entrega os zips de atualizacao,
 * que nao existem aqui. So o JDK. Uso: java stubs/ServicoPOSVirtual.java <porta> <pasta>
 * Escuta em 127.0.0.1. A pasta tem os zips e credenciados.properties (codigo=senha).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Objetivo: Atender as duas formas do Web Service (Axis RPC e XML) e o download da pasta
 */
public class ServicoPOSVirtual
{
    static File g_pasta;

    public static void main(String[] p_args) throws Exception
    {
        g_pasta = new File(p_args[1]);
        HttpServer v_servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(p_args[0])), 0);
        v_servidor.createContext("/", ServicoPOSVirtual::atende);
        v_servidor.start();
    }

    /**
     * GET entrega um arquivo da pasta; POST em .../Servico.jws e a chamada Axis, outro POST a chamada XML
     */
    static void atende(HttpExchange p_troca)
    {
        try (p_troca) {
            String v_caminho = p_troca.getRequestURI().getPath();
            if (p_troca.getRequestMethod().equals("GET")) {
                File v_arq = new File(g_pasta, v_caminho.substring(v_caminho.lastIndexOf('/') + 1));
                if (!v_arq.isFile()) {
                    p_troca.sendResponseHeaders(404, -1);
                    return;
                }
                envia(p_troca, Files.readAllBytes(v_arq.toPath()));
                return;
            }
            Document v_req = le(p_troca.getRequestBody());
            String v_url = "http://" + p_troca.getRequestHeaders().getFirst("Host") + "/";
            StringBuilder v_corpo = new StringBuilder();
            if (v_caminho.endsWith("/Servico.jws")) {
                // arg0 traz o contexto do caminho pedido; outro contexto e recusado como credenciado desconhecido
                String v_cred = v_caminho.equals("/" + texto(v_req, "arg0") + "/Servico.jws") ? texto(v_req, "arg2") : "";
                for (String v_campo : regra(v_cred, texto(v_req, "arg3"), texto(v_req, "arg5"), texto(v_req, "arg6"), v_url)) {
                    v_corpo.append("<item xsi:type=\"xsd:string\">").append(esc(v_campo)).append("</item>");
                }
                v_corpo.insert(0, "<ServicoResponse><ServicoReturn xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[15]\">")
                        .append("</ServicoReturn></ServicoResponse>");
            } else {
                Document v_param = le(new ByteArrayInputStream(texto(v_req, "p_parametros").getBytes(StandardCharsets.UTF_8)));
                for (String v_campo : regra(texto(v_param, "p_numcred"), texto(v_param, "p_senhacred"),
                        texto(v_param, "p_codmens"), texto(v_param, "p_codproc"), v_url)) {
                    v_corpo.append("<campo>").append(esc(v_campo)).append("</campo>");
                }
                v_corpo.replace(0, v_corpo.length(), "<posvirtualxmlTrResponse><result xsi:type=\"xsd:string\">"
                        + esc("<retorno>" + v_corpo + "</retorno>") + "</result></posvirtualxmlTrResponse>");
            }
            p_troca.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            envia(p_troca, ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + v_corpo
                    + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Regra comum: credenciado e senha, a consulta de atualizacao, e o zip mais novo da pasta
     * (indices e codigos de fw_updateapl.DadosConstantes)
     */
    static String[] regra(String p_cred, String p_senha, String p_codmens, String p_codproc, String p_url) throws Exception
    {
        String[] v_ret = new String[15];
        Arrays.fill(v_ret, "");
        Properties v_cred = new Properties();
        try (InputStream v_in = new FileInputStream(new File(g_pasta, "credenciados.properties"))) {
            v_cred.load(v_in);
        }
        File[] v_zips = g_pasta.listFiles((p_dir, p_nome) -> p_nome.endsWith(".zip"));
        Arrays.sort(v_zips, Comparator.comparingLong(File::lastModified));
        if (!p_senha.equals(v_cred.getProperty(p_cred))) {
            v_ret[0] = "05";
            v_ret[1] = "Credenciado ou senha invalidos";
        } else if (!p_codmens.equals("0800") || !p_codproc.equals("990000")) {
            v_ret[0] = "12";
            v_ret[1] = "Transacao invalida";
        } else if (v_zips.length == 0) {
            v_ret[0] = "14";
            v_ret[1] = "Nenhuma atualizacao disponivel";
        } else {
            v_ret[0] = "00";
            v_ret[1] = "Atualizacao disponivel";
            v_ret[2] = p_url + "|" + v_zips[v_zips.length - 1].getName();
        }
        return v_ret;
    }

    /**
     * Le um documento XML
     */
    static Document le(InputStream p_in) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(p_in);
    }

    /**
     * Texto do primeiro elemento com o nome dado, ou ""
     */
    static String texto(Document p_doc, String p_tag)
    {
        NodeList v_nos = p_doc.getElementsByTagName(p_tag);
        return v_nos.getLength() == 0 ? "" : v_nos.item(0).getTextContent();
    }

    /**
     * Escapa o texto para dentro de um elemento XML
     */
    static String esc(String p_texto)
    {
        return p_texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Envia a resposta 200 com o corpo dado
     */
    static void envia(HttpExchange p_troca, byte[] p_corpo) throws Exception
    {
        p_troca.sendResponseHeaders(200, p_corpo.length == 0 ? -1 : p_corpo.length);
        try (OutputStream v_out = p_troca.getResponseBody()) {
            v_out.write(p_corpo);
        }
    }
}
