/*
 * Checked failure of online registration carrying a RegStatus, whose msg becomes the exception
 * message. A caught throwable is wrapped with status REG_UNCHECKED_EXCEPTION and kept as the
 * cause.
 */
package net.obvaria.license;

/**
 * 在线注册失败时抛出,携带失败状态{@link RegStatus}. Compare {@link #getStatus()} with the constant.
 */
public class RegisterException extends Exception {
    private static final long serialVersionUID = 1L;
    private final RegStatus status;

    public RegisterException(RegStatus status) {
        // A null status throws NullPointerException here before assignment, so getStatus never
        // returns null.
        super(status.msg);
        this.status = status;
    }

    /**
     * 包装注册过程中捕获的异常,状态为{@link RegStatus#REG_UNCHECKED_EXCEPTION}
     */
    public RegisterException(Throwable cause) {
        super(RegStatus.REG_UNCHECKED_EXCEPTION.msg, cause);
        this.status = RegStatus.REG_UNCHECKED_EXCEPTION;
    }

    /**
     * @return 注册失败状态
     */
    public RegStatus getStatus() {
        return status;
    }
}
