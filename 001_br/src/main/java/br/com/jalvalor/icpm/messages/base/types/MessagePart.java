package br.com.jalvalor.icpm.messages.base.types;

import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.Printable;

/**
 * Interface que todas as partes de uma mensagem precisam implementar.
 */
public interface MessagePart extends Printable {

    /**
     * Codifica este objeto no UperOutputStream informado.
     */
    public void encode(UperOutputStream out);

    /**
     * Decodifica o conteúdo do UperInputStream no objeto e retorna
     * este objeto.
     */
    public MessagePart decode(UperInputStream in);
}
