package utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Objetivo: Montar o XML de parametros e ler o XML de resposta do Web Service
 */
public class TrataXML
{
    private final StringBuilder g_strxml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><parametros>");

    /**
     * Acrescenta um elemento ao XML de parametros
     */
    public void SetDados(String p_tag, String p_valor)
    {
        g_strxml.append('<').append(p_tag).append('>')
                .append(p_valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(p_tag).append('>');
    }

    /**
     * Fecha o XML de parametros
     */
    public void Finaliza()
    {
        g_strxml.append("</parametros>");
    }

    /**
     * XML de parametros montado
     */
    public String GetStrxml()
    {
        return g_strxml.toString();
    }

    /**
     * Preenche p_ret, em ordem, com os elementos filhos da raiz do XML de resposta
     */
    public void PegaValoresXml(String p_xml, String[] p_ret) throws Exception
    {
        Node v_no = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(p_xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getFirstChild();
        for (int v_i = 0; v_no != null && v_i < p_ret.length; v_no = v_no.getNextSibling()) {
            if (v_no.getNodeType() == Node.ELEMENT_NODE) {
                p_ret[v_i++] = v_no.getTextContent();
            }
        }
    }
}
